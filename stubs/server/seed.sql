-- Seed data of the backend stand-in (stubs/server): one school, class level 3 (Form 3).
-- Passwords are the stand-in's own test passwords.

-- == accounts ==
INSERT INTO users (id, user_chat_unique_key, surname, firstname, lastname, gender, email, password, status, class_level, class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees, class_level_handling, class_level_name_handling, course_handling, parent_id, last_seen, firebase_token) VALUES
    (1, 1001, 'Otieno', 'Grace', 'Akinyi', 'Female', 'teacher@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher1.png', '0711000001', '-1.2864,36.8172', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'Mathematics', NULL, 'Online', 'token-grace'),
    (2, 1002, 'Wanjiru', 'Amina', 'Njeri', 'Female', 'amina@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student1.png', '0711000002', '-1.2921,36.8219', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', 4, '12 Dec 2026, 08:15 AM', 'token-amina'),
    (3, 1003, 'Kamau', 'Brian', 'Mwangi', 'Male', 'brian@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student2.png', '0711000003', '-1.3032,36.7073', 'Hillside Academy', '2026', 'Term 3', 'notpaid', '', '', '', 4, 'Online', 'token-brian'),
    (4, 1004, 'Wanjiru', 'Joseph', 'Kariuki', 'Male', 'parent@school.example', 'parent123', 'parent', '', '', 'https://school-portal.example/SMS/uploads/parent1.png', '0711000004', '-1.2833,36.8167', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', NULL, '11 Dec 2026, 06:40 PM', 'token-joseph'),
    (5, 1005, 'Mutua', 'Daniel', 'Kioko', 'Male', 'daniel@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher2.png', '0711000005', '-1.2700,36.8000', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'English', NULL, 'Online', 'token-daniel');

INSERT INTO uploads (name, data) VALUES
    ('teacher1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63706afd42126218d530aa61f86a0000d0bbbb10ccca94420000000049454e44ae426082'),
    ('student1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633059114c126218d530aa61f86a0000f7312f10a03805f30000000049454e44ae426082'),
    ('student2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8bd879524c430aa6154c3f0d5000000f7bc10345519d50000000049454e44ae426082'),
    ('parent1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6378e56c4a126218d530aa61f86a0000e7d26210be1783560000000049454e44ae426082'),
    ('teacher2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63e8535945126218d530aa61f86a0000e63c5c10fd057fa30000000049454e44ae426082');

-- == home ==

-- == tasks ==

-- == chats ==
INSERT INTO chats (id, sender_one, sender_two, date_chat_started) VALUES
    (1, 1001, 1002, '10 Dec 2026, 07:30 AM'),
    (2, 1002, 1003, '10 Dec 2026, 04:10 PM'),
    (3, 1004, 1001, '11 Dec 2026, 06:00 PM'),
    (4, 1005, 1003, '11 Dec 2026, 09:00 AM'),
    (5, 1004, 1005, '11 Dec 2026, 07:15 PM');

INSERT INTO messages (id, chat_id, sender_id, receiver_id, message, type, message_date, is_seen) VALUES
    (1, 1, 1001, 1002, 'Good morning Amina, the algebra homework is due on Friday.', 'text', '10 Dec 2026, 07:30 AM', 'Yes'),
    (2, 1, 1002, 1001, 'Thank you madam, I will hand it in on time.', 'text', '10 Dec 2026, 07:45 AM', 'Yes'),
    (3, 2, 1002, 1003, 'Are you coming to the maths club today?', 'text', '10 Dec 2026, 04:10 PM', 'Yes'),
    (4, 2, 1003, 1002, 'Yes, see you in the library.', 'text', '10 Dec 2026, 04:12 PM', 'No'),
    (5, 4, 1005, 1003, 'Brian, please bring your English composition tomorrow.', 'text', '11 Dec 2026, 09:00 AM', 'Yes'),
    (6, 3, 1004, 1001, 'Good evening, how is Amina doing in mathematics?', 'text', '11 Dec 2026, 06:00 PM', 'Yes'),
    (7, 3, 1001, 1004, 'She is doing well, her last test was very good.', 'text', '11 Dec 2026, 06:20 PM', 'No'),
    (8, 5, 1004, 1005, 'Is there a parents meeting this term?', 'text', '11 Dec 2026, 07:15 PM', 'No'),
    (9, 1, 1001, 1002, 'Here is the worked example for question 3.', 'text', '12 Dec 2026, 08:05 AM', 'No'),
    (10, 1, 1001, 1002, 'https://school-portal.example/SMS/uploads/homework1.png', 'image', '12 Dec 2026, 08:06 AM', 'No');

INSERT INTO uploads (name, data) VALUES
    ('homework1.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c63d0ab352209318c6a18d5307c3500007adedd01cbfb2db80000000049454e44ae426082');

-- == profile ==

-- == courses ==

-- == library ==

-- == attendance ==

-- == achievements ==

-- == report cards ==

-- == fees ==

-- == events ==
